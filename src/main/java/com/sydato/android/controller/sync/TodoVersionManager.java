package com.sydato.android.controller.sync;

public class TodoVersionManager extends VersionManager {

    public TodoVersionManager() {
        super("todo");
    }
}
