/*
 * Holds fixed tables of connection endpoints, host names, ports and web-page URLs, most of them
 * arrays read by index, along with small sets of int codes. getH5ServerMode is the only method: it
 * reads a saved index from the app's default shared preferences and falls back to
 * DEFAULT_ENV_INDEX, which is 0. The array lengths differ: the connection endpoint and host arrays
 * and H5_HOMEPAGE_URLS have four entries, and the other H5 arrays have three. An index therefore
 * has to be checked against the length of the array it reads.
 */
package com.seltazo.sdk.bmtools.constants;

import android.content.Context;
import android.content.SharedPreferences;

import com.seltazo.sdk.bmtools.AppContext;
import com.seltazo.sdk.bmtools.Util;

public final class ServerConfig {
    
    /**
     * Server level definition
     */
    public static interface ServerLevel {
        public static final int LEVEL_2 = 2;
        public static final int LEVEL_1 = 1;
        public static final int LEVEL_0 = 0;
    }

    /**
     * Result code definition
     */
    public static final class ResultCodes {
        /**
         * OK is the only zero code, and ERR_1 to ERR_6 take the values 1 to 6.
         */
        public static final int OK = 0;
        public static final int ERR_1 = 1;
        public static final int ERR_2 = 2;
        public static final int ERR_3 = 3;
        public static final int ERR_4 = 4;
        public static final int ERR_5 = 5;
        public static final int ERR_6 = 6;
        
        /**
         * The private constructor keeps this final holder from being instantiated, as
         * ServerConfig's own does.
         */
        private ResultCodes() {}
    }
    
    /**
     * Equals EnvironmentIndex.ENV_DEFAULT, so index 0 of each array is what getH5ServerMode yields
     * when nothing is stored.
     */
    public static final int DEFAULT_ENV_INDEX = 0;
    public static final int SHORT_CONN_DEFAULT_MODE = 0;
    public static final int FALLBACK_ID = 99999999;
    public static final int NO_ENDPOINT = -1;
    
    public static interface EnvironmentIndex {
        public static final int ENV_DEFAULT = 0;
        public static final int ENV_TEST = 1;
        public static final int ENV_DEV = 2;
    }
    
    /**
     * Entries are joined with "|", and each entry has three comma-separated fields: a leading 0,
     * an IPv4 address, then a port. The two ports, 5000 and 443, match CONN_PORTS.
     */
    public static final String LONG_CONN_ENDPOINTS_PRIMARY = "0,203.0.113.10,5000" + "|" + "0,203.0.113.10,443";
    /**
     * Index 0 refers to LONG_CONN_ENDPOINTS_PRIMARY, so changing that constant also changes this
     * array, and indexes 1 to 3 hold identical strings.
     */
    public static final String [] LONG_CONN_ENDPOINTS = {  
        ServerConfig.LONG_CONN_ENDPOINTS_PRIMARY,
        "0,203.0.113.20,5000" + "|" + "0,203.0.113.20,443",
        "0,203.0.113.20,5000" + "|" + "0,203.0.113.20,443",
        "0,203.0.113.20,5000" + "|" + "0,203.0.113.20,443",
    };
    
    /**
     * Uses the same three-field format with one entry on port 80, the single value in
     * SHORT_CONN_PORTS. Index 0 of SHORT_CONN_ENDPOINTS is this constant, and indexes 1 to 3
     * repeat one string.
     */
    public static final String SHORT_CONN_ENDPOINT = "0,203.0.113.10,80";
    public static final String [] SHORT_CONN_ENDPOINTS = { 
        ServerConfig.SHORT_CONN_ENDPOINT,
        "0,203.0.113.20,80",
        "0,203.0.113.20,80",
        "0,203.0.113.20,80",
        
    };

    /**
     * CONN_HOSTS and SHORT_CONN_HOSTS both have four entries and share their last host name.
     */
    public static final String [] CONN_HOSTS = {
        "gateway.example",
        "staging.gateway.example",
        "sandbox.gateway.example",
        "intranet.gateway.example",
    };
    
    public static final int [] CONN_PORTS = {5000, 443};
    
    public static final String [] SHORT_CONN_HOSTS = {
        "api.example",
        "staging.api.example",
        "sandbox.api.example",
        "intranet.gateway.example",
    };
    
    public static final int [] SHORT_CONN_PORTS = {80};
    
    /**
     * These two hosts are kept outside the indexed arrays, so no index selects them.
     */
    public static final String LONG_CONN_HOST_HK = "region2.gateway.example";
    public static final String SHORT_CONN_HOST_HK = "region2.api.example";
    
    /**
     * In this array and in each of the other three-entry H5 arrays, indexes 1 and 2 are identical,
     * so only index 0 differs.
     */
    public static final String [] H5_RANKING_URLS = {
        "http://mobile.example/#!m=ranking",
        "http://staging.web.example/mobile/#!m=ranking",
        "http://staging.web.example/mobile/#!m=ranking",
    };
    
    public static final String [] H5_FM_INDEX_URLS = {
        "http://mobile.example/#!m=fmindex&app=1",
        "http://staging.web.example/mobile/#!m=fmindex",
        "http://staging.web.example/mobile/#!m=fmindex",
    };
    
    public static final String [] H5_ALBUM_URLS = {
        "http://mobile.example/#!m=albumindex",
        "http://staging.web.example/mobile/#!m=albumindex",
        "http://staging.web.example/mobile/#!m=albumindex",
    };
    
    public static final String [] H5_MY_URLS = {
        "http://mobile.example/#!m=myindex&app=1",
        "http://staging.web.example/mobile/#!m=myindex",
        "http://staging.web.example/mobile/#!m=myindex",
    };

    public static final String [] H5_HOMEPAGE_URLS = {
        "mobile.example/#!m=newmain",
        "staging.web.example/mobile/#!m=newmain",
        "staging.web.example/mobile/#!m=newmain",
        "staging.web.example/mobile/#!m=newmain",
    };

    /**
     * Holds the same three strings as H5_FM_INDEX_URLS.
     */
    public static final String [] H5_FM_APP_URLS = {
        "http://mobile.example/#!m=fmindex&app=1",
        "http://staging.web.example/mobile/#!m=fmindex",
        "http://staging.web.example/mobile/#!m=fmindex",
    };
    
    public static final String [] H5_SEARCH_URLS = {
        "http://mobile.example/#!m=search",
        "http://staging.web.example/mobile/#!m=search",
        "http://staging.web.example/mobile/#!m=search",
    };
    
    public static final String [] H5_HISTORY_URLS = {
        "http://mobile.example/#!m=myhistory",
        "http://staging.web.example/mobile/#!m=myhistory",
        "http://staging.web.example/mobile/#!m=myhistory",
    };

    public static final String [] H5_GROWLIST_URLS = {
        "http://mobile.example/#!m=growlist",
        "http://staging.web.example/mobile/#!m=growlist",
        "http://staging.web.example/mobile/#!m=growlist",
    };

    private ServerConfig() {}
    
    /**
     * 获取H5环境
     */
    public static int getH5ServerMode() {
        // Opens the preferences named by PrefKeys.getDefaultPrefsName() in MODE_PRIVATE, so
        // AppContext.getContext() must already return a usable Context.
        SharedPreferences prefs = AppContext.getContext()
                .getSharedPreferences(PrefKeys.getDefaultPrefsName(), Context.MODE_PRIVATE);
        // Returns 0 when Util.isNull(prefs) is true or when nothing is stored under
        // PrefKeys.AppKeys.urlSvrH5. A stored value is returned unchecked, so a stored 3 would be
        // past the end of the three-entry H5 arrays.
        return Util.isNull(prefs) ? DEFAULT_ENV_INDEX : prefs.getInt(PrefKeys.AppKeys.urlSvrH5, DEFAULT_ENV_INDEX);
    }
}
