package config

/** The default configuration bundle. */
class ConfigBundle
