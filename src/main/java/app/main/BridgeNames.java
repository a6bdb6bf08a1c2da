/*
 * Gathers the string names under which native methods and events are exchanged with page script,
 * grouped into nested interfaces by area so annotations such as @BridgeMethod can use them as
 * compile-time constants. Each value is matched exactly as written, so editing one renames that
 * method or event for every caller on the page side, and case matters, as in "ASRInit" beside
 * "getAppInfo".
 */
package app.main;

/**
 *
 * The unified definition of Method name
 */
public interface BridgeNames {

    String ALL_PARAMS = "__all_params__";

    interface PageMethods {
        String OPEN = "open";
        String CLOSE = "close";
        String SET_BACK_BUTTON_STYLE = "setBackButtonStyle";
        String SET_STATUS_BAR_STYLE = "setStatusBarStyle";
        String SET_TITLE = "setTitle";
        String SET_SWIPE_ENABLED = "setSwipeEnabled";
        String SET_SWIPE_DISABLED = "setSwipeDisabled";
        String DISABLE_HISTORY = "disableHistory";
        String HIDE_STATUS_BAR = "hideStatusBar";
        String HIDE_NAVIGATION_BAR = "hideNavigationBar";

        String ON_PAGE_VISIBLE = "onPageVisible";
        String ON_PAGE_INVISIBLE = "onPageInvisible";
        String ON_PAGE_STATE_CHANGE = "onPageStateChange";

        /**
         * Names from here down carry a "view." prefix; WebPageBridge binds setNavBarVisible,
         * setNavBarInvisible, showEditor, enableTitleBar, enableNavBar, setOrientation and
         * openByOutBrowser to its methods.
         */
        String VIEW_ON_NAV_BAR_VISIBLE = "view.onNavBarVisible";
        String VIEW_SET_NAV_BAR_VISIBLE = "view.setNavBarVisible";
        String VIEW_SET_NAV_BAR_INVISIBLE = "view.setNavBarInvisible";
        String VIEW_SHOW_EDITOR = "view.showEditor";
        String VIEW_ENABLE_TITLE_BAR = "view.enableTitleBar";
        String VIEW_ENABLE_NAV_BAR = "view.enableNavBar";
        String VIEW_SET_ORIENTATION = "view.setOrientation";
        String VIEW_OPEN_BY_OUT_BROWSER = "view.openByOutBrowser";

        String VIEW_ON_ASR_START = "view.onASRStart";
        String VIEW_ON_ASR_STOP = "view.onASRStop";
        String VIEW_ON_ASR_ERROR = "view.onASRError";
        String VIEW_ON_ASR_PARTIAL_RESULT = "view.onASRPartialResult";
        String VIEW_ON_ASR_FINAL_RESULT = "view.onASRFinalResult";
        String VIEW_ON_START_PLAY_AUDIO = "view.onStartPlayAudio";
        String VIEW_ON_COMPLETE_PLAY_AUDIO = "view.onCompletePlayAudio";
        String VIEW_ON_ERROR_PLAY_AUDIO = "view.onErrorPlayAudio";
    }

    interface NetworkMethods {

        /**
         * Call names here have no prefix, while the event names below carry "network.", so the two
         * kinds share the interface but differ in form.
         */
        String GET_INFO = "getInfo";
        String RESOLVE_HOST_NAME = "resolveHostName";
        String PING_METHOD = "pingMethod";
        String DOWNLOAD_SPEED = "downloadSpeed";

        // event type
        String ON_PING_RESULT = "network.onPingResult";
        String ON_DOWNLOAD_SPEED_RESULT = "network.onDownloadSpeedResult";
        String ON_RESOLVE_HOST_NAME_RESULT = "network.onResolveHostNameResult";
    }

    interface MediaMethods {
        String PLAY_VIDEO = "playVideo";
        String PLAY_NATIVE_VIDEO = "playNativeVideo";
        String TAKE_PHOTO = "takePhoto";
        String CONFIRM_UPLOAD_PHOTO = "confirmUploadPhoto";
        String SAVE_IMAGE = "saveImage";
        String ASR_INIT = "ASRInit";
        String ASR_START = "ASRStart";
        String ASR_STOP = "ASRStop";
        String ASR_UN_INIT = "ASRUnInit";
        String START_PLAY_AUDIO = "StartPlayAudio";
        String STOP_PLAY_AUDIO = "StopPlayAudio";
    }

    interface AppMethods {
        String GET_APP_INFO = "getAppInfo";
        String SEND_LOG_V3 = "sendLogV3";
        String REGISTER_EXPERIMENTS = "registerExperiments";
        String GET_EXPERIMENT_VALUE = "getExperimentValue";
        String TRACK_HEADER = "trackHeader";
        String SHARE = "share";
        String GALLERY = "gallery";
    }

    interface DeviceMethods {
        String SET_CLIPBOARD_DATA = "setClipboardData";
        String GET_STATUS_BAR_INFO = "getStatusBarInfo";
        String GET_GPU_INFO = "getGpuInfo";
    }

    interface PlaceholderNames {

    }

    /**
     * Values here use capitalised, underscore-joined words unlike the camelCase method names
     * above, so they must be copied exactly as they appear.
     */
    interface AsrEvents {
        String ASR_STATUS = "ASR_status";
        String ENGINE_START = "Engine_Start";
        String ENGINE_STOP = "Engine_Stop";
        String ENGINE_ERROR = "Engine_Error";
        String ERROR = "Error";
        String PARTIAL_RESULT = "PartialResult";
        String ASR_RESULT = "ASR_Result";
        String FINAL_RESULT_SUCCESS = "FinalResultSuccess";
        String FINAL_RESULT_FAILED = "FinalResultFailed";
        String VOICE_ID = "Voice_Id";
    }
}
