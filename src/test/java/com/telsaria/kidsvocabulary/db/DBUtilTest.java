package com.telsaria.kidsvocabulary.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DBUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ItemDao dao = new ItemDao();
    private final File databases = app.getDatabasePath("english_1.db").getParentFile();

    @Test
    public void startCopiesTheDatabaseOnceAndLaterStartsKeepIt() {
        // The manifest's Application has run DBUtil.init.
        assertEquals("[english_1.db]", Arrays.toString(databases.list()));
        assertEquals("cat", dao.getItemsByCategory(app, "animal").get(0).get("item"));
        dao.updateItemFav(app, 4, 1);
        DBUtil.init(app);
        assertEquals(1, dao.getItemsByCategory(app, "favor").size());
    }

    @Test
    public void favouritesOfAnOlderDatabaseMoveIntoTheNewOne() {
        dao.updateItemFav(app, 2, 1);
        dao.updateItemFav(app, 5, 1);
        assertTrue(new File(databases, "english_1.db").renameTo(new File(databases, "english_0.db")));
        DBUtil.init(app);
        assertEquals("[english_1.db]", Arrays.toString(databases.list()));
        assertEquals("dog", dao.getItemsByCategory(app, "favor").get(0).get("item"));
        assertEquals("banana", dao.getItemsByCategory(app, "favor").get(1).get("item"));
    }

    @Test
    public void aCopyThatFailsKeepsTheOlderDatabase() {
        assertTrue(new File(databases, "english_1.db").renameTo(new File(databases, "english_0.db")));
        // A context whose assets lack english.db: opening it throws.
        DBUtil.init(new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        });
        assertEquals("[english_0.db]", Arrays.toString(databases.list()));
    }

    @Test
    public void recordingsAreStoredPerCardAndResetTogether() {
        assertNull(dao.getCurRecordPath(app, 1));
        dao.upCurRecordPath(app, 1, "/r/1.amr");
        dao.upCurRecordPath(app, 6, "/r/6.amr");
        assertEquals("/r/1.amr", dao.getCurRecordPath(app, 1));
        assertEquals("/r/6.amr", dao.getItemsByCategory(app, "fruit").get(2).get("recordpath"));
        dao.resetRecordPath(app);
        assertNull(dao.getCurRecordPath(app, 1));
        assertNull(dao.getCurRecordPath(app, 6));
    }
}
