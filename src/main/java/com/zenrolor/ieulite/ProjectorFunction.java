/*
 * Lists projector control functions in a fixed order: exit and power, then info queries, source
 * and volume control, picture muting and freezing, IEU and GCT operations, and movie playback. The
 * number in each trailing comment equals that constant's ordinal(), so a constant inserted before
 * the end renumbers every later one.
 */
package com.zenrolor.ieulite;

// Projector control function indices
public enum ProjectorFunction
{
    PJC_FNC_ID_EXIT,            //  0
    PJC_FNC_NOT_RUN,            //  1
    PJC_FNC_POWER_ON,           //  2
    PJC_FNC_POWER_OFF,          //  3
    PJC_FNC_GET_BASIC_INFO,     //  4
    PJC_FNC_GET_MODEL_INFO,     //  5
    PJC_FNC_GET_ERR_STATE,      //  6
    PJC_FNC_GET_ALL_INFO,       //  7
    PJC_FNC_GET_ALL_INFO_MULTI, //  8
    PJC_FNC_GET_ALL_INFO_ALL_PJ,//  9
    _PJC_FNC_SET_NAME,          // 10
    PJC_FNC_GET_NAME,           // 11
    PJC_FNC_GET_PJID,           // 12
    PJC_FNC_GET_SRC_LIST,       // 13
    PJC_FNC_GET_SRC_NAME,       // 14
    PJC_FNC_GET_ALL_SRC,        // 15
    PJC_FNC_CHG_SRC,            // 16
    PJC_FNC_INC_VOLUME,         // 17
    PJC_FNC_DEC_VOLUME,         // 18
    PJC_FNC_SET_VOLUME,         // 19
    PJC_FNC_GET_VOLUME,         // 20
    PJC_FNC_MUTE_SOUND,         // 21
    PJC_FNC_RESUME_SOUND,       // 22
    PJC_FNC_MUTE_PICTURE,       // 23
    PJC_FNC_FREEZE_PICTURE,     // 24
    PJC_FNC_RESUME_PICTURE,     // 25
    PJC_FNC_GET_PANEL_SIZE,     // 26
    PJC_FNC_IEU_START,          // 27
    PJC_FNC_IEU_STOP,           // 28
    PJC_FNC_IEU_GET_STATE,      // 29
    PJC_FNC_IEU_SET_STATE,      // 30
    PJC_FNC_GCT_GET_CAPABILITY, // 31
    PJC_FNC_GCT_SAVE_SETTINGS,  // 32
    PJC_FNC_GCT_LOAD_SETTINGS,  // 33
    PJC_FNC_GCT_LOAD_SETTINGS_AUTO, // 34
    PJC_FNC_GCT_DELETE_SETTINGS,// 35
    PJC_FNC_GCT_CERT_DEVICE,    // 36
    PJC_FNC_MOVIE_GET_CAPABILITY_ALL, //37
    PJC_FNC_MOVIE_START,        // 38
    PJC_FNC_MOVIE_CLEAN,        // 39
    PJC_FNC_MOVIE_OPEN,         // 40
    PJC_FNC_MOVIE_CLOSE,        // 41
    PJC_FNC_MOVIE_TRICKPLAY,    // 42
    PJC_FNC_MOVIE_SETPOSITION,  // 43
    PJC_FNC_MOVIE_GETSTATUS,    // 44
    PJC_FNC_MOVIE_GETFILEINFO,  // 45
    /**
     * Closing marker after the last function, with ordinal 46; it names no function.
     */
    PJC_FNC_NOT_DEFINED         // END
}
