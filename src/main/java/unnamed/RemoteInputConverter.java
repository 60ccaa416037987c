/*
 * Copies each support-library RemoteInput into a new platform RemoteInput through its Builder,
 * carrying the result key, label, choices, free-form flag and extras.
 */
package unnamed;

import android.app.RemoteInput;

/**
 * Turns support remote inputs into the platform's.
 */
class RemoteInputConverter {

    static RemoteInput[] convert(android.support.v4.app.RemoteInput[] inputs) {
        // Same length and order as the input, so result[i] matches inputs[i]; an empty array gives
        // an empty array.
        RemoteInput[] result = new RemoteInput[inputs.length];
        for (int i = 0; i < inputs.length; i++) {
            android.support.v4.app.RemoteInput input = inputs[i];
            result[i] = new RemoteInput.Builder(input.getResultKey())
                    .setLabel(input.getLabel())
                    .setChoices(input.getChoices())
                    .setAllowFreeFormInput(input.getAllowFreeFormInput())
                    .addExtras(input.getExtras())
                    .build();
        }
        return result;
    }
}
