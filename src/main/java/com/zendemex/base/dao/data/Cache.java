/*
 * Room entity for table cache_data: raw bytes stored as a nullable BLOB under a non-null text
 * primary key, matching the schema that HealthDatabase_Impl creates and checks.
 */
package com.zendemex.base.dao.data;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "cache_data")
public class Cache {
    @PrimaryKey
    @NonNull
    public String key = "";
    public byte[] data;

    @NonNull
    public String getKey() {
        return key;
    }

    public void setKey(@NonNull String key) {
        this.key = key;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
