package com.ibm.bamoe.addons.ums.config;

import java.util.Optional;

/**
 * Interface for configuration property providers.
 * 
 * Allows different configuration sources (environment variables, system properties, etc.)
 */
public interface UMSConfigProvider {
    
    /**
     * Get a string property value.
     * 
     * @param key Property key
     * @param defaultValue Default value if not found
     * @return Property value or default
     */
    String getProperty(String key, String defaultValue);
    
    /**
     * Get a boolean property value.
     * 
     * @param key Property key
     * @param defaultValue Default value if not found
     * @return Property value or default
     */
    boolean getBooleanProperty(String key, boolean defaultValue);
    
    /**
     * Get an integer property value.
     * 
     * @param key Property key
     * @param defaultValue Default value if not found
     * @return Property value or default
     */
    int getIntProperty(String key, int defaultValue);
    
    /**
     * Get a long property value.
     * 
     * @param key Property key
     * @param defaultValue Default value if not found
     * @return Property value or default
     */
    long getLongProperty(String key, long defaultValue);
    
    /**
     * Get a double property value.

     * @param key Property key
     * @param defaultValue Default value if not found
     * @return Property value or default
     */
    double getDoubleProperty(String key, double defaultValue);
    
    /**
     * Get environment variable.
     * 
     * @param name Environment variable name
     * @return Optional containing value if present
     */
    Optional<String> getEnv(String name);
}
