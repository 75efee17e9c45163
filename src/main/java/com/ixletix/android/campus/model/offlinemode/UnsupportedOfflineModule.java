package com.ixletix.android.campus.model.offlinemode;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

/**
 * Marks a module whose content cannot be stored for offline use (column module_id).
 */
@Table(name = "unsupported_offline_module")
public class UnsupportedOfflineModule extends SugarRecord {
    private int moduleId;

    public UnsupportedOfflineModule() {
    }

    public UnsupportedOfflineModule(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getModuleId() {
        return moduleId;
    }
}
