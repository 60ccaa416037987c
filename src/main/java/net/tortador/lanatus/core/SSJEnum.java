package net.tortador.lanatus.core;

public class SSJEnum {
    public static class AuthScene {  //定义不同权限的请求
        public static int Primary = 1;
        public static int Secondary = 2;
        public static int Unset = -1;
    }

    public static class BroadcastType {
        public static int Flag1 = 1;
        public static int Flag16 = 16;
        public static int Flag2 = 2;
        public static int Flag4 = 4;
        public static int Flag8 = 8;
        public static int[] Flags = {BroadcastType.Flag1, BroadcastType.Flag2,
                BroadcastType.Flag4, BroadcastType.Flag8,
                BroadcastType.Flag16};
    }

    public static class ChoiceCode {
        public static int First = 1;
        public static int Second = 2;
    }

    public static class OptionCode {
        public static int One = 1;
        public static int Two = 2;
        public static int Three = 3;
    }

    public static class ModeCode {
        public static int One = 1;
        public static int Two = 2;
        public static int Three = 3;
    }

    public static class CollectType {
        public static int Goods = 3;
        public static int Single = 2;
        public static int Topic = 1;
    }

    public static class LevelCode {
        public static int Five = 5;
        public static int Four = 4;
        public static int One = 1;
        public static int Three = 3;
        public static int Two = 2;
        public static int Zero = 0;
        public static int Minus1 = -1;
        public static int DefaultLevel = LevelCode.Zero;
        public static int FourAlias = LevelCode.Four;
    }

    public static class NullableCode {
        public static Integer Code1 = 1;
        public static Integer Code2 = 2;
        public static Integer Code3 = 3;
    }

    public static class PageType {
        public static int Page1 = 1;
        public static int Page2 = 2;
    }

    public static class RequestCode {
        public static int Code100k = 100000;
        public static int Code200k = 200000;
        public static int Code300k = 300000;
        public static int Code400k = 400000;
    }

    public static class StatusCode {
        public static int One = 1;
        public static int Three = 3;
        public static int Two = 2;
        public static int Zero = 0;
    }

    public static class KindCode {
        public static int First = 1;
        public static int Second = 2;
    }

    public static class UserIdentity {
        public static int Registered = 2;
        public static int Tourist = 1;
        public static int Unregistered = 0;
    }    //用户身份分为三类（未注册，游客，和注册上）
}
