package com.priratix.model;

/**
 * Body of the network metrics report, sent with Gson.
 */
public class DeviceNetworkMetrics {
}
