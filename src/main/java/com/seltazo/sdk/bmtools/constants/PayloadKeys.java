/*
 * Defines the string names used as keys in payload data, grouped by topic into nested interfaces,
 * plus three int status values in StatusKeys. Interface fields are implicitly public, static and
 * final, so callers read them as PayloadKeys.GroupKeys.GROUP_ID with no instance. Several groups
 * hold the same literal, so a field written under one group's constant is found under another's.
 */
package com.seltazo.sdk.bmtools.constants;

public class PayloadKeys {

    public static interface GroupKeys {
        /**
         * Keys are matched exactly, so the capitalised "GroupId" is not the same key as "groupId".
         */
        public static final String GROUP_ID = "GroupId";
        public static final String FROM_USER_ID_KEY = "fromUserId";
        public static final String TO_USER_ID_KEY = "toUserId";
    }
    
    public static interface MessageKeys {
        /**
         * "message" is also the value of ToyKeys.TOY_MESSAGE_KEY, NotifyKeys.NOTIFY_MESSAGE_KEY,
         * OpKeys.OP_MESSAGE_KEY and DialogKeys.DIALOG_MESSAGE, so all five name the same field.
         */
        public static final String MESSAGE_KEY = "message";
    }

    public static interface ToyKeys {
        public static final String TOY_MESSAGE_KEY = "message";
        public static final String TOY_USER_ID_KEY = "toyUserId";
        public static final String VERSION = "toyVersion"; 
    }

    /**
     * Mixes two kinds of constant: STATUS and BATTERY_KEY are field names, while STATUS_OFF,
     * STATUS_ON and STATUS_10 are int values 0, 1 and 10.
     */
    public static interface StatusKeys {
        public static final int STATUS_OFF = 0;
        public static final int STATUS_ON = 1;
        public static final int STATUS_10 = 10;
        public static final String STATUS = "status";
        public static final String BATTERY_KEY = "battery";
    }
    
    public static interface ResultKeys {
        public static final String RESULT_KEY = "result";
        public static final String RESULT_AGREE = "agree";
        public static final String RESULT_REJECT = "reject";
    }
    
    /**
     * The first two values are camelCase and the rest use lower case with underscores, so each
     * must be matched as written.
     */
    public static interface NotifyTypeKeys {
        public static final String APPLY_BIND_TOY = "applyBindToy";
        public static final String INVITE_BIND_TOY = "inviteBindToy";
        public static final String APPROVE_APPLY = "approve_apply";
        public static final String APPROVE_INVITE = "approve_invite";
        public static final String RETRIEVE = "retrieve";
        public static final String BATTERY_NOTIFIER = "battery_notifier";
        public static final String SYSTEM_NOTIFY = "system_notify";
        public static final String TOY_UPDATE = "toy_update";
        
        public static final String SYSTEM_MESSAGE = "system_message";
        public static final String REPORT_LOG = "report_log";
    }
    
    public static interface DateKeys {
        public static final String DATES_KEY = "dates";
        /**
         * "identity" is also the value of NotifyKeys.NOTIFY_IDENTITY_KEY and
         * ActionKeys.IDENTITY_KEY.
         */
        public static final String DATE_IDENTITY_KEY = "identity";
    }
    
    public static interface NotifyKeys {
        public static final String ACTION = "action";
        public static final String TITLE = "title";
        public static final String URL = "url";
        public static final String NOTIFY_MD5_KEY = "md5";
        public static final String NOTIFY_IDENTITY_KEY = "identity";
        public static final String NOTIFY_MESSAGE_KEY = "message";

        public static final String NOTIFY_CLASS_ID_KEY = "classId";
        public static final String NOTIFY_FLAG_KEY = "notify";
    }
    
    public static interface WordingKeys {
        public static final String WORDING_KEY = "wording";
    }
    
    /**
     * TITLE equals NotifyKeys.TITLE and DialogKeys.DIALOG_TITLE, while ID is spelled "op_id" with
     * an underscore.
     */
    public static interface OpKeys {
        // Title
        public static final String TITLE = "title";

        // 内容
        public static final String OP_MESSAGE_KEY = "message";
        
        // 该OP对应的ID
        public static final String ID = "op_id";
    }

    /**
     * Repeats NotifyKeys' values for action, url, md5, identity and classId, so either set reads
     * the same fields; the last four keys appear only here.
     */
    public static interface ActionKeys {
        public static final String ACTION = "action";
        public static final String URL = "url";
        public static final String MD5_KEY = "md5";
        public static final String IDENTITY_KEY = "identity";

        public static final String CLASS_ID_KEY = "classId";

        public static final String EXCHANGE_ID_KEY = "exchangeId";

        public static final String SCREEN_MODEL_KEY = "screenModel";

        public static final String RESOURCE_TYPE_KEY = "resourceType";

        public static final String RESOURCE_ID_KEY = "resourceId";

    }
    
    public static interface DialogKeys {
        public static final String DIALOG_TITLE = "title";
        public static final String DIALOG_MESSAGE = "message";
        public static final String DIALOG_BG_URL = "bgUrl";
        public static final String DIALOG_PIC_URL = "picUrl";
        
        public static final String DIALOG_INVALID_TIME = "invalidTime";
        public static final String DIALOG_BUTTON = "button";
        public static final String DIALOG_TOP_BUTTON = "topButton";
        public static final String DIALOG_VISIBLE = "visible";
    }
    
    public static interface VolumeKeys {
        public static final String VOLUME_KEY = "volume";
    }

}
