/*
 * Inherits every answer from BaseCapabilityFlags unchanged.
 */
package app.feature.model.plain;

import app.feature.caps.BaseCapabilityFlags;

public class PlainProfile extends BaseCapabilityFlags {

}
