/*
 * Point-to-point strategy that always passes false as its base constructor's second argument.
 */
package com.norvatra.spike.app.captures.strategy;

public class PartnerCapturePointToPointStrategy extends PointToPointCaptureStrategy {
    public PartnerCapturePointToPointStrategy(PointToPointCaptureUI ui) {
        super(ui, false);
    }
}
