/*
 * Empty class: it declares no fields, methods or annotations.
 */
package com.norvatra.spike.app;

public class SpikeDeepLinkModule {
}
