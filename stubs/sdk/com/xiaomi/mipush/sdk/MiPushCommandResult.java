/* Stand-in for the Xiaomi push SDK's MiPushCommandResult: the outcome of a push command such as
 * "register". */
package com.xiaomi.mipush.sdk;

import java.util.List;

public class MiPushCommandResult {
    private final String command;
    private final List<String> commandArguments;
    private final long resultCode;

    MiPushCommandResult(String command, List<String> commandArguments, long resultCode) {
        this.command = command;
        this.commandArguments = commandArguments;
        this.resultCode = resultCode;
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }
}
