/*
 * Supplies every query helper with read and write database handles from one database helper, which
 * is built once in the constructor from the application context. Subclasses call the two getters
 * when they run a statement.
 */
package com.rennero.gftdialer.db;

import android.database.sqlite.SQLiteDatabase;

import com.rennero.gftdialer.GFTContext;

public abstract class GFTQueryHelper {
    private GFTContext gftContext;
    private GFTSQLiteOpenHelper gftsqLiteOpenHelper;

    protected GFTQueryHelper(GFTContext gftContext) {
        this.gftContext = gftContext;
        // The helper is created eagerly here, so each subclass object owns its own instance.
        this.gftsqLiteOpenHelper = new GFTSQLiteOpenHelper(this.gftContext.getApplicationContext());
    }

    public SQLiteDatabase getWriteableDatabase() {
        return gftsqLiteOpenHelper.getWritableDatabase();
    }

    public SQLiteDatabase getReadableDatabase() {
        return gftsqLiteOpenHelper.getReadableDatabase();
    }
}
