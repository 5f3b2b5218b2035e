/*
 * Only the constant names and their declaration order are defined here. The enum carries no fields
 * or behaviour, so whatever a mode changes is decided by the code that reads it.
 */
package com.dalterex.app.core;

/**
 * The build flavour: which brand app this is. DalterexSDK.appMode holds it; nothing in the tree
 * sets it, so it stays null (the generic app).
 */
public enum AppMode {
    papago,
    mufuvideo,
    motocam,
    looking,
    hpmizhi,
    fitcamx,
    theta,
    pasens,
    honourrobot,
    wolfbox,
    redtiger,
    lenovo,
    feichang,
    yilu,
    yilu_daping,
    wuling,
    pioneer,
    luzhitong,
    kycam2,
    kroad,
    carpotato,
    aspiring,
    Viidure,
    Viidure_daping,
    xiaoshuai,
    xiaoshuai_daping,
    xbhk,
    skycamm,
    peztio,
    onreal,
    lingjing
}
