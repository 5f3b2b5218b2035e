/*
 * Adds nothing, so every answer comes from BaseCapabilityFlags.
 */
package app.feature.model.basic;

import app.feature.caps.BaseCapabilityFlags;

public class BasicProfile extends BaseCapabilityFlags {

}
