/*
 * Stores server responses as JSON text in a database table, keyed by request parameters, and reads
 * them back by those parameters plus the response class name. storeIfSupported finds the class
 * from the response, skips classes outside the allowed list, removes earlier records with the same
 * parameters and saves a new one. Reads can run on the caller's thread, as a background task, or
 * with conversion back to a typed object. clearInBackground empties the whole table.
 */
package com.ixletix.android.campus.util;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.ixletix.android.campus.model.cache.CacheRecord;
import com.ixletix.android.campus.model.login.ServerConfiguration;
import com.ixletix.android.campus.network.dto.BaseResponse;
import com.ixletix.android.campus.network.dto.BasicInformationDTO;
import com.ixletix.android.campus.network.dto.CredentialsDTO;
import com.ixletix.android.campus.network.dto.GreenlightDTO;
import com.ixletix.android.campus.network.dto.GroupDTO;
import com.ixletix.android.campus.network.dto.LoginResponse;
import com.ixletix.android.campus.network.dto.MemberDTO;
import com.ixletix.android.campus.network.dto.course.CourseActivityDTO;
import com.ixletix.android.campus.network.dto.course.CourseFilesDTO;
import com.ixletix.android.campus.network.dto.course.CourseGradesDTO;
import com.ixletix.android.campus.network.dto.course.CourseGroupsInstructorsDTO;
import com.ixletix.android.campus.network.dto.course.CourseLiveSessionsDTO;
import com.ixletix.android.campus.network.dto.course.CourseModulesDTO;
import com.ixletix.android.campus.network.dto.course.CourseRosterDTO;
import com.ixletix.android.campus.network.dto.course.CourseSyllabusDTO;
import com.ixletix.android.campus.network.dto.course.CoursesDTO;
import com.ixletix.android.campus.network.dto.course.CourseworkDTO;
import com.ixletix.android.campus.network.dto.meeting.MeetingDTOWrapper;
import com.ixletix.android.campus.network.dto.notifications.NotificationsSettings;
import com.ixletix.android.campus.network.dto.profile.ProfileContactsWrapper;
import com.ixletix.android.campus.network.dto.support.SupportInfoDTO;
import com.ixletix.android.campus.network.dto.wall.WallDTO;
import com.ixletix.android.campus.network.dto.wall.WallPostCommentLikeCombinedDTO;
import com.ixletix.android.campus.network.json.JsonMapper;

import java.util.Arrays;
import java.util.List;

/**
 * Helper class for everything that caching involves.
 */
public class CacheHelper {
    public static final String TAG = CacheHelper.class.getSimpleName();

    /**
     * Matched by exact class, so a subclass of a listed type is rejected; name lookups compare
     * against getName of these entries.
     */
    private static final List<Class> SUPPORTED_CLASSES = Arrays.asList(
            LoginResponse.class,
            CoursesDTO.class,
            CourseworkDTO.class,
            WallDTO.class,
            BasicInformationDTO.class,
            GroupDTO.class,
            CourseActivityDTO.class,
            CourseLiveSessionsDTO.class,
            CourseGradesDTO.class,
            WallPostCommentLikeCombinedDTO.class,
            CourseModulesDTO.class,
            CourseFilesDTO.class,
            CourseGroupsInstructorsDTO.class,
            CourseRosterDTO.class,
            MemberDTO.class,
            ProfileContactsWrapper.class,
            SupportInfoDTO.class,
            NotificationsSettings.class,
            GreenlightDTO.class,
            MeetingDTOWrapper.class,
            ServerConfiguration.class,
            CourseSyllabusDTO.class,
            CredentialsDTO.class);

    private static CacheHelper _instance;

    private CacheHelper() {
    }

    public static CacheHelper getInstance() {
        if (_instance == null) {
            _instance = new CacheHelper();
        }
        return _instance;
    }

    /**
     * requestParams is the key and toJson the stored text; object only picks the class. A null
     * object, or a BaseResponse with a null or empty body, yields no class and stores nothing.
     */
    public void storeIfSupported(String requestParams, String toJson, Object object) {
        Class<?> clazz = getClassFromResponse(object);
        if (clazz == null) {
            CampusLogger.log(TAG, "Cannot store cache for null object");
            return;
        }

        CampusLogger.log(TAG, "storeIfSupported, class: [" + clazz.getSimpleName() + "], params: [" + requestParams + "]");

        if (!SUPPORTED_CLASSES.contains(clazz)) {
            CampusLogger.log(TAG, "class [" + clazz + "] is not supported");
            return;
        }

        // Removes records of any type with these parameters, so a later lookup with the same
        // parameters finds only the newest data stored here.
        clearSync(requestParams);

        CacheRecord rec = new CacheRecord(requestParams, clazz.getName(), toJson);
        long recordId = rec.save();

        CampusLogger.log(TAG, "Successfully added a new cache record with id = [" + recordId + "]");
    }

    public int clearSync(String requestParams) {
        // Returns the number of rows removed, e.g. 0 when nothing was cached for these parameters.
        int deleted = CacheRecord.deleteAll(CacheRecord.class, "parameters = ? ", requestParams);
        CampusLogger.log(TAG, deleted + " records have been deleted from the cache to store new data");
        return deleted;
    }

    @Nullable
    private Class<?> getClassFromResponse(Object result) {
        Class<?> clazz = null;
        if (result != null) {
            // A wrapper is keyed by the class of body[0]; a body whose first element is a
            // CoursesDTO is stored under CoursesDTO.
            if (result instanceof BaseResponse) {
                BaseResponse res = (BaseResponse) result;
                if (res.body != null && res.body.length != 0) {
                    clazz = res.body[0].getClass();
                }
            } else {
                clazz = result.getClass();
            }
        }
        return clazz;
    }

    public String retrieveCache(String params, Class clazz) {
        return retrieveCache(params, clazz.getName());
    }

    private String retrieveCache(String params, String className) {
        CampusLogger.log(TAG, "retrieveCache: class = [" + className + "], params = [" + params + "], className = [" + className + "]");

        // Here the name match ignores case, unlike isSupported(Class). Null or empty params skip
        // the query and return null.
        if (isSupported(className) && !TextUtils.isEmpty(params)) {
            try {
                // Both the parameters and the type must match; first() gives null when no row
                // does.
                CacheRecord record = Select.from(CacheRecord.class)
                        .and(Condition.prop("parameters").eq(params),
                                Condition.prop("type").eq(className))
                        .first();

                CampusLogger.log(TAG, "retrieved from cahce: " + record);

                return record == null ? null : record.getJson();
            } catch (Exception e) {
                // Failures are logged and fall through to null, so null means either a cache miss
                // or a failed lookup.
                CampusLogger.logE(CacheHelper.class.getSimpleName(), e.toString());
            }
        } else {
            CampusLogger.logE(TAG, "either class isn't supported or parameters are empty");
        }

        return null;
    }

    public void retrieveCacheAsync(String params, Class clazz, Context ctx, Completion<String> completion) {
        retrieveCacheAsync(params, clazz.getName(), ctx, completion);
    }

    private void retrieveCacheAsync(String params, String className, Context ctx, Completion<String> completion) {
        // The completion receives the string from retrieveCache, which may be null.
        Tasks.executeInBackground(ctx, () -> retrieveCache(params, className), completion);
    }

    public <T> void retrieveCacheConverted(String params, Class clazz, Context ctx, TypeReference<T> type, Completion<T> completion) {
        retrieveCacheConverted(params, clazz.getName(), ctx, type, completion);
    }

    private <T> void retrieveCacheConverted(String params, String className, Context ctx, TypeReference<T> type, Completion<T> completion) {
        // The database read runs on the caller's thread; only the JSON conversion moves to the
        // background.
        String cachedValue = retrieveCache(params, className);

        if (TextUtils.isEmpty(cachedValue)) {
            // A cache miss is reported through onError with a null exception, so handlers must
            // accept a null error.
            completion.onError(ctx, null);
        } else {
            Tasks.executeInBackground(ctx, () -> JsonMapper.object(cachedValue, type), completion);
        }
    }

    /**
     * The completion ignores both success and failure, so callers cannot tell when clearing has
     * finished.
     */
    public void clearInBackground(Context ctx) {
        Tasks.executeInBackground(ctx, new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                CacheRecord.deleteAll(CacheRecord.class);
                return null;
            }
        }, new Completion<Void>() {
            @Override
            public void onSuccess(Context context, Void result) {
            }

            @Override
            public void onError(Context context, Exception e) {
            }
        });
    }

    public boolean isSupported(Class clazz) {
        return SUPPORTED_CLASSES.contains(clazz);
    }

    private boolean isSupported(String className) {
        // A stored name in any letter case matches the name of a listed class.
        for (Class clazz : SUPPORTED_CLASSES) {
            if (className.equalsIgnoreCase(clazz.getName())) {
                return true;
            }
        }

        return false;
    }
}
