/*
 * Room entity for table robot: a text key-value pair whose columns are named robot_key and
 * robot_value. Both columns are NOT NULL, so the constructor needs non-null arguments.
 */
package com.zendemex.base.dao.data;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "robot")
public class RobotData {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "robot_key")
    public String key;
    @NonNull
    @ColumnInfo(name = "robot_value")
    public String value;

    public RobotData(@NonNull String key, @NonNull String value) {
        this.key = key;
        this.value = value;
    }

    @NonNull
    public String getKey() {
        return key;
    }

    @NonNull
    public String getValue() {
        return value;
    }
}
