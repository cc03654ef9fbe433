/*
 * Room entity for table home, with a non-null home_key primary key and a nullable home_data text
 * column. The Java field topData maps to home_data through ColumnInfo.
 */
package com.zendemex.base.dao.data;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "home")
public class HomeData {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "home_key")
    public String key;
    @ColumnInfo(name = "home_data")
    public String topData;

    public HomeData(@NonNull String key, String topData) {
        this.key = key;
        this.topData = topData;
    }

    @NonNull
    public String getKey() {
        return key;
    }

    public String getTopData() {
        return topData;
    }
}
