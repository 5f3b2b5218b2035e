/*
 * Holds the locale read once from Locale.getDefault() when constructed.
 */
package com.dalterex.app.core.modules.base.model;

import java.util.Locale;

/**
 * What the app runs with: the locale its screens use.
 */
public class AppInfo {

    public Locale curLocale = Locale.getDefault();
}
