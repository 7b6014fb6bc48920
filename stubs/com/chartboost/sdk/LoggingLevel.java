// Stand-in for the Chartboost SDK's log level (com.chartboost.sdk.LoggingLevel).
package com.chartboost.sdk;

public enum LoggingLevel { ALL, INTEGRATION }
