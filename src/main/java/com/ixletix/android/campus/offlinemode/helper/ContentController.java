/*
 * Stores and queries downloaded offline modules for the signed-in user, keeping Sugar ORM rows in
 * step with files under a per-user folder. Every query and delete, except lookup by row id and the
 * unsupported-module check, filters on the user id read from CampusConfig at call time, so what
 * the methods see follows the current user. Size methods sum the size column with raw SQL, and the
 * has-checks build on the loads or on those sums. Deletes remove the folder first and the rows
 * second.
 */
package com.ixletix.android.campus.offlinemode.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.orm.SugarDb;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.orm.util.NamingHelper;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.model.offlinemode.OfflineModule;
import com.ixletix.android.campus.model.offlinemode.UnsupportedOfflineModule;
import com.ixletix.android.campus.offlinemode.util.FileUtils;
import com.ixletix.android.campus.util.CampusLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ContentController {
    private static final String TAG = ContentController.class.getSimpleName();
    private Context mContext;

    public ContentController(@NonNull Context context) {
        // Keeps only the application context, so the controller holds no reference to a
        // shorter-lived context that was passed in.
        mContext = context.getApplicationContext();
    }

    @Nullable
    public List<OfflineModule> loadAsList() {
        return Select.from(OfflineModule.class).and(Condition.prop("user_id").eq(getUserId())).list();
    }

    @Nullable
    public OfflineModule load(int courseId, int unitId, int moduleId) {
        OfflineModule module = Select.from(OfflineModule.class).and(Condition.prop("user_id").eq(getUserId()), Condition.prop("course_id").eq(courseId),
                Condition.prop("unit_id").eq(unitId), Condition.prop("module_id").eq(moduleId)).first();
        if (module != null) {
            // The HTML is not kept in the row. It is read from the start page file on each load,
            // so this call touches disk as well as the database.
            module.setHtml(FileUtils.loadHtml(module.getStartPagePath()));
        }
        return module;
    }

    @Nullable
    public OfflineModule findById(long offlineModuleId) {
        // Looks up by row id alone, without the user filter that the other loads apply.
        OfflineModule module = OfflineModule.findById(OfflineModule.class, offlineModuleId);
        if (module != null) {
            module.setHtml(FileUtils.loadHtml(module.getStartPagePath()));
        }
        return module;
    }

    @Nullable
    public List<OfflineModule> load(int courseId) {
        return Select.from(OfflineModule.class).and(Condition.prop("user_id").eq(getUserId()), Condition.prop("course_id").eq(courseId)).list();
    }

    @Nullable
    public List<OfflineModule> load(int courseId, int unitId) {
        // Results are ordered by module_id, unlike the other list loads.
        return Select.from(OfflineModule.class).and(Condition.prop("user_id").eq(getUserId()), Condition.prop("course_id").eq(courseId),
                Condition.prop("unit_id").eq(unitId)).orderBy("module_id").list();
    }

    @NonNull
    public Map<Integer, List<Integer>> loadAsIdMap(int courseId) {
        // Groups module ids by unit. For example, rows (unit 3, module 7), (unit 3, module 9) and
        // (unit 5, module 2) give {3: [7, 9], 5: [2]}.
        Map<Integer, List<Integer>> unitMap = new HashMap<>();
        try {
            List<OfflineModule> moduleList = load(courseId);
            if (moduleList != null) {
                for (OfflineModule module : moduleList) {
                    if (!unitMap.containsKey(module.getUnitId())) {
                        unitMap.put(module.getUnitId(), new ArrayList<Integer>());
                    }
                    unitMap.get(module.getUnitId()).add(module.getModuleId());
                }
            }
        } catch (SQLiteException exception) {
            CampusLogger.logE(TAG, exception.getMessage());
            // On a database error this returns an empty map instead of null, which keeps the
            // @NonNull contract. Any partly filled map is discarded.
            unitMap = new ArrayMap<>();
        }
        return unitMap;
    }

    public void deleteOfflineContent(int courseId, int unitId, int moduleId) {
        // The folder path is built from the user, module, unit and course ids in that order. If
        // the folder is missing, the rows are still deleted.
        String rootPath = FileUtils.getRootPath(mContext, getUserId(), moduleId, unitId, courseId);
        File rootFolder = new File(rootPath);
        if (rootFolder.exists() && rootFolder.isDirectory()) {
            FileUtils.removeRecursive(rootFolder);
        }

        OfflineModule.deleteAll(OfflineModule.class, "user_id = ? AND course_id = ? AND unit_id = ? AND module_id = ?",
                String.valueOf(getUserId()), String.valueOf(courseId), String.valueOf(unitId), String.valueOf(moduleId));
    }

    public void deleteOfflineContent(int courseId, int unitId) {
        String rootPath = FileUtils.getRootPath(mContext, getUserId(), unitId, courseId);
        File rootFolder = new File(rootPath);
        if (rootFolder.exists() && rootFolder.isDirectory()) {
            FileUtils.removeRecursive(rootFolder);
        }
        OfflineModule.deleteAll(OfflineModule.class, "user_id = ? AND course_id = ? AND unit_id = ?",
                String.valueOf(getUserId()), String.valueOf(courseId), String.valueOf(unitId));
        // Only this unit-level delete notifies CallbackService. The module-level delete and
        // deleteAllContent do not.
        CallbackService.getInstance().notifyContentRemoved(courseId, unitId);
    }

    public void deleteOfflineContent(@NonNull OfflineModule module) {
        // Goes through the three-id overload, so no removal notification is sent.
        deleteOfflineContent(module.getCourseId(), module.getUnitId(), module.getModuleId());
    }

    public void deleteAllContent() {
        // Removes the whole per-user folder, then every row for the user, across all courses.
        File rootFolder = new File(getUserDir());
        if (rootFolder.exists() && rootFolder.isDirectory()) {
            FileUtils.removeRecursive(rootFolder);
        }
        OfflineModule.deleteAll(OfflineModule.class, "user_id = ?", String.valueOf(getUserId()));
    }

    public long getModuleSize(int courseId, int unitId, int moduleId) {
        final OfflineModule module = load(courseId, unitId, moduleId);
        // Returns 0 when no such module is stored. The load also reads its HTML file.
        return module != null ? module.getSize() : 0;
    }

    /**
     * The parameters are (unitId, courseId), the reverse of the other methods. hasUnit passes them
     * in this order.
     */
    public long getUnitSize(int unitId, int courseId) {
        long unitSize = 0;
        try {
            SQLiteDatabase sugarDb = new SugarDb(mContext.getApplicationContext()).getDB();
            String query = "SELECT SUM(size) FROM " + NamingHelper.toSQLName(OfflineModule.class) + " WHERE user_id = ? AND course_id = ? AND unit_id = ? LIMIT 1";
            String[] args = new String[]{String.valueOf(getUserId()), String.valueOf(courseId), String.valueOf(unitId)};
            // The query runs through the instrumentation wrapper's rawQuery, which takes the
            // database as its first argument.
            Cursor cursor = !(sugarDb instanceof SQLiteDatabase) ? sugarDb.rawQuery(query, args) : SQLiteInstrumentation.rawQuery(sugarDb, query, args);
            if (cursor != null && cursor.moveToFirst()) {
                // The sum for one unit comes from the first row. On any exception the result stays
                // 0.
                unitSize = cursor.getLong(0);
                cursor.close();
                sugarDb.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unitSize;
    }

    public Map<Integer, Long> getUnitsSize(int courseId) {
        Map<Integer, Long> unitsSize = new HashMap<>();
        try {
            SQLiteDatabase sugarDb = new SugarDb(mContext.getApplicationContext()).getDB();
            // Sums per unit in one query. For example, unit 1 sizes 100 and 50 and unit 2 size 30
            // give {1: 150, 2: 30}. Units with no stored modules are absent from the map.
            String query = "SELECT unit_id, SUM(size) FROM " + NamingHelper.toSQLName(OfflineModule.class) + " WHERE user_id = ? AND course_id = ? GROUP BY unit_id";
            String[] args = new String[]{String.valueOf(getUserId()), String.valueOf(courseId)};
            Cursor cursor = !(sugarDb instanceof SQLiteDatabase) ? sugarDb.rawQuery(query, args) : SQLiteInstrumentation.rawQuery(sugarDb, query, args);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    unitsSize.put(cursor.getInt(0), cursor.getLong(1));
                }
                cursor.close();
                sugarDb.close();
            }
        } catch (Exception e) {
            // On an exception, entries read before the failure stay in the returned map.
            e.printStackTrace();
        }
        return unitsSize;
    }

    public long getCourseSize(int courseId) {
        long courseSize = 0;
        try {
            SQLiteDatabase sugarDb = new SugarDb(mContext.getApplicationContext()).getDB();
            // Same as the unit sum but over every unit of the course, giving 0 on an exception.
            String query = "SELECT SUM(size) FROM " + NamingHelper.toSQLName(OfflineModule.class) + " WHERE user_id = ? AND course_id = ? LIMIT 1";
            String[] args = new String[]{String.valueOf(getUserId()), String.valueOf(courseId)};
            Cursor cursor = !(sugarDb instanceof SQLiteDatabase) ? sugarDb.rawQuery(query, args) : SQLiteInstrumentation.rawQuery(sugarDb, query, args);
            if (cursor != null && cursor.moveToFirst()) {
                courseSize = cursor.getLong(0);
                cursor.close();
                sugarDb.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return courseSize;
    }

    public boolean hasModule(int courseId, int unitId, int moduleId) {
        // Presence means a matching row. Because it goes through load, this also reads the start
        // page HTML.
        return load(courseId, unitId, moduleId) != null;
    }

    public boolean hasUnit(int courseId, int unitId) {
        // A unit counts as present only when its modules' sizes sum above zero, so a unit whose
        // rows all have size 0 reads as absent.
        return getUnitSize(unitId, courseId) > 0;
    }

    public boolean hasCourse(int courseId) {
        // Uses the same size-above-zero rule as hasUnit, applied to the whole course.
        return getCourseSize(courseId) > 0;
    }

    public boolean hasUnsupportedModule(int moduleId) {
        // Filters on module_id only, with no user, course or unit condition.
        UnsupportedOfflineModule module = Select.from(UnsupportedOfflineModule.class)
                .and(Condition.prop("module_id").eq(moduleId))
                .first();
        return module != null;
    }

    private String getUserDir() {
        String offlineModeRoot = mContext.getExternalFilesDir(null) + "/OfflineMode/";
        // For user 42 this gives the external files dir followed by /OfflineMode/userID_42.
        return offlineModeRoot + "userID_" + getUserId();
    }

    private int getUserId() {
        // Read on every call and never cached, so each query and path uses the user configured at
        // that moment.
        return CampusConfig.getInstance(mContext).getUserId();
    }
}
