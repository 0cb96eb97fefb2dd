/*
 * Names the schedule table and its columns for the SQL built in DBScheduleDial; each string must
 * match a column created in its onCreate.
 */
package com.quanezo.redial;

public class DBScheduleDialSchema {
    public static final String TABLENAME = "schedule";

    public static final class Columns {
        public static final String NUMBER = "number";
        public static final String DIALDATETIME = "dialdatetime";

        public static final String EACHROUNDDURATION = "duration";
        public static final String TIMEINTERVAL = "timeinterval";

        public static final String UUID = "uuid";
        public static final String REQUESTCODE = "requestcode";
    }
}
