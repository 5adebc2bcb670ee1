package com.sydato.android.controller.sync;

public class MyScheduleItemVersionManager extends VersionManager {

    public MyScheduleItemVersionManager() {
        super("my_schedule_item");
    }
}
