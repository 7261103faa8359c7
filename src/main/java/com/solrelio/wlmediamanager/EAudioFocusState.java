package com.solrelio.wlmediamanager;

/**
 * Audio focus of a stream on the head unit: gained (with how), lost (with how), or refused by the host.
 */
public enum EAudioFocusState {
    AF_Gain_Exclusive,
    AF_Gain_MayDuck,
    AF_Gain_TransientExclusive,
    AF_Gain_TransientMay_Duck,
    AF_Loss,
    AF_Loss_MayDuck,
    AF_Loss_Transient,
    AF_Loss_TransientCanDuck,
    AF_Blocked_Permission
}
