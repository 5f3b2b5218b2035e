/*
 * A single static, writable string that other code sets and reads as the feature code.
 */
package app.album.router;

/**
 * The feature code that OULI cameras report; each character switches one feature.
 */
public class OuliConfig {

    public static String ouliCode = "";
}
