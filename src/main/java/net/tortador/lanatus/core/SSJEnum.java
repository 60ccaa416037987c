/*
 * Groups of integer constants in nested static classes, used across the app as codes sent to the
 * server, view and click tags, and broadcast flags. Several fields are aliases that copy another
 * field's value when the class initialises, so changing a base value changes its aliases too.
 * BroadcastType values are single bits that SSJContext combines with OR and tests with AND.
 */
package net.tortador.lanatus.core;

public class SSJEnum {
    public static class AuthScene {  //定义不同权限的请求
        public static int Primary = 1;
        public static int Secondary = 2;
        public static int Unset = -1;
    }

    public static class BroadcastType {
        /**
         * Each flag is a distinct power of two, so any set of them ORs into one int without losing
         * information: 1|4|16 = 21.
         */
        public static int Flag1 = 1;
        public static int Flag16 = 16;
        public static int Flag2 = 2;
        public static int Flag4 = 4;
        public static int Flag8 = 8;
        /**
         * This order is the order in which SSJContext.sendBroadcast sends one intent per set flag.
         */
        public static int[] Flags = {BroadcastType.Flag1, BroadcastType.Flag2,
                BroadcastType.Flag4, BroadcastType.Flag8,
                BroadcastType.Flag16};
        /**
         * These aliases give one bit two meanings: FEED_CHANGED shares bit 4, and WEB_RELOAD
         * shares bit 1 with the user-change broadcast sent by SSJContext.setMe.
         */
        public static int FEED_CHANGED = BroadcastType.Flag4;
        public static int WEB_RELOAD = BroadcastType.Flag1;
    }

    public static class FeedAction {
        public static int ADD = ChoiceCode.First;
        public static int DELETE = ChoiceCode.Second;
    }

    public static class AuthType {
        public static int PUBLISH_FEED = 3;
    }

    public static class TopicMode {  //sent as query_from and used as the list's TopicListStyle
        /**
         * Each mode equals a TopicListStyle value, so MAIN_TOPIC (2) reads as ROUNDED.
         */
        public static int MAIN = ModeCode.One;
        public static int MAIN_TOPIC = ModeCode.Two;
        public static int NO_BANNER = ModeCode.Three;
    }

    public static class TopicListStyle {
        public static int DEFAULT = OptionCode.One;
        public static int ROUNDED = OptionCode.Two;
        public static int NO_TOP_RIGHT_ICON = OptionCode.Three;
    }

    public static class TopicListType {
        /**
         * Resolves to 3.
         */
        public static int Collection = TopicListStyle.NO_TOP_RIGHT_ICON;
    }

    public static class SingleListType {
        public static int Collection = KindCode.First;
    }

    public static class ListMode {  //sent as sort_type
        public static int DEFAULT = 0;
        public static int BY_TIME = 1;
        public static int BY_VIEWS = 2;
        public static int BY_FAVORITES = 3;
    }

    public static class ViewTag {
        /**
         * LIKE_BUTTON and COLLECT_BUTTON share 200000, and TOPIC_CELL and MY_TOPICS_COLLECT share
         * 400000, so a tag alone cannot tell the two names in a pair apart.
         */
        public static int LIKE_BUTTON = RequestCode.Code200k;
        public static int COLLECT_BUTTON = ViewTag.LIKE_BUTTON;
        public static int TOPIC_CELL = RequestCode.Code400k;
        public static int MY_TOPICS_COLLECT = ViewTag.TOPIC_CELL;
    }

    public static class ClickTag {  //tag = base + position; decoded from the largest base down
        /**
         * Example: the topic item at position 7 is tagged 400007, and testing 400000 first yields
         * TopicItem with position 7. Positions must stay below 100000 or a tag spills into the
         * next base's range.
         */
        public static int SingleCollect = RequestCode.Code100k;
        public static int TopicCollect = ViewTag.LIKE_BUTTON;
        public static int SingleItem = RequestCode.Code300k;
        public static int TopicItem = ViewTag.TOPIC_CELL;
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
        /**
         * Matched by SSJWebActionHandler.handleCollect; type 3 also records an analytics event in
         * on_collect.
         */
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
        /**
         * Boxed Integer rather than int, unlike the other groups.
         */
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
        /**
         * Matched in SSJContext.initCurrentUser and setMe to choose between registering, signing
         * in and refreshing.
         */
        public static int Registered = 2;
        public static int Tourist = 1;
        public static int Unregistered = 0;
    }    //用户身份分为三类（未注册，游客，和注册上）
}
