/*
 * Declares a public class that has no fields, methods or constructors.
 */
package app.camera.remote;

public class EmptyMarker {
}
