package base.core.config;

/**
 * Product settings handed to CapabilityProvider.applyProductInfo; it reads nothing from them, so
 * this holds no members.
 */
public class ProductConfig {
}
