/*
 * Keeps a fixed-capacity ring of gyro samples split into an older (left) half and a newer (right)
 * half. Each half has a running sum that is updated on every add, so mean and semiPeriodMean run
 * in constant time. While the buffer fills, samples are appended, and each even count moves the
 * middle sample from the right sum to the left. Once the buffer is full, each add evicts the
 * oldest sample, shifts the oldest right-half sample into the left half, and writes the new sample
 * into the evicted slot.
 */
package com.norvatra.spike.app.captures.motion.gyro;

import java.util.Vector;

public class GyroBuffer {
    /**
     * Next write slot. It advances on every add and wraps to 0 at mSize, so after the first fill
     * it always points at the oldest sample.
     */
    int mIdx = 0;
    int mSize = 0;
    Vector<GyroSample> mBuffer;
    GyroSample mLeftSemiBufferSum = new GyroSample(0.0, 0.0, 0.0, 0.0);
    GyroSample mRightSemiBufferSum = new GyroSample(0.0, 0.0, 0.0, 0.0);
    final GyroSample ZERO_SAMPLE = new GyroSample(0, 0, 0, 0);

    public GyroBuffer(int size) {
        mSize = size;
        mBuffer = new Vector<GyroSample>();
    }

    public int count() {
        return mBuffer.size();
    }

    public void add(GyroSample sample) {
        if(mBuffer.size() < mSize) {
            // Trace of adds s0..s3: s0 goes right; s1 moves s0 left and leaves s1 right; s2 joins
            // right; s3 moves s1 left, giving left {s0,s1} and right {s2,s3}.
            mBuffer.add(sample);
            // Update sums
            if (mBuffer.size() % 2 == 0) {
                // If we have reached multiples of 2
                int halfSize = mBuffer.size() / 2;
                // This sample moves from the right half to the left half
                GyroSample changeSample = mBuffer.elementAt(halfSize - 1);
                // Now left buffer is changed
                updateSemiBuffer(mLeftSemiBufferSum, ZERO_SAMPLE, changeSample);
                // Right half is always new
                updateSemiBuffer(mRightSemiBufferSum, changeSample, sample);
            } else {
                // Every first sample goes to right first
                updateSemiBuffer(mRightSemiBufferSum, ZERO_SAMPLE, sample);
            }
        } else {
            // Trace with mSize 4 holding s0..s3 and mIdx 0: s0 is evicted, s2 at index 2 moves
            // from the right sum to the left, and s4 joins the right, leaving left {s1,s2} and
            // right {s3,s4}.
            int leftDragIdx = mSize/2;
            // Change values
            GyroSample leftDrag = mBuffer.elementAt(mIdx);
            GyroSample rightDrag = mBuffer.elementAt((mIdx+leftDragIdx)%mSize);
            // Update sums
            updateSemiBuffer(mLeftSemiBufferSum, leftDrag, rightDrag);
            updateSemiBuffer(mRightSemiBufferSum, rightDrag, sample);
            // Change element in buffer
            mBuffer.setElementAt(sample, mIdx);
        }
        mIdx++;
        if (mIdx == mSize) {
            mIdx = 0;
        }
    }

    public GyroSample [] semiPeriodMean() {
        int sampleCount = mBuffer.size() / 2;
        // Each half is averaged over size/2 samples. An empty buffer divides the zero sums by 1
        // and returns zero means.
        double count = sampleCount > 0 ? sampleCount : 1.0;
        return new GyroSample[]{
                new GyroSample(
                        mLeftSemiBufferSum.x() / count,
                        mLeftSemiBufferSum.y() / count,
                        mLeftSemiBufferSum.z() / count,
                        mLeftSemiBufferSum.t()),
                new GyroSample(
                        mRightSemiBufferSum.x() / count,
                        mRightSemiBufferSum.y() / count,
                        mRightSemiBufferSum.z() / count,
                        mRightSemiBufferSum.t())
        };
    }

    public GyroSample mean() {
        // t comes from the right sum, which holds the time of the newest sample added.
        double count = mBuffer.size() > 0 ? mBuffer.size() : 1.0;
        return new GyroSample(
            (mRightSemiBufferSum.x() + mLeftSemiBufferSum.x()) / count,
            (mRightSemiBufferSum.y() + mLeftSemiBufferSum.y()) / count,
            (mRightSemiBufferSum.z() + mLeftSemiBufferSum.z()) / count,
            mRightSemiBufferSum.t()
        );
    }

    public Boolean isFull() {
        return mBuffer.size() == mSize;
    }

    public GyroSample[] getSampleArray(){
        // Copies come out in storage order, which is chronological only until the ring wraps;
        // after that, the oldest sample sits at mIdx.
        GyroSample[] samples = new GyroSample[mBuffer.size()];
        for (int i=0;i<mBuffer.size();i++){
            GyroSample temp = mBuffer.elementAt(i);
            samples[i] = new GyroSample(temp.x(), temp.y(), temp.z(), temp.t());
        }
        return samples;
    }

    /**
     * Replaces oldSample by newSample inside the sum, in place, and stamps the sum with the new
     * sample's time. Passing ZERO_SAMPLE as old makes this a pure add.
     */
    private void updateSemiBuffer(GyroSample sum, GyroSample oldSample, GyroSample newSample) {
        sum.x(sum.x() - oldSample.x() + newSample.x());
        sum.y(sum.y() - oldSample.y() + newSample.y());
        sum.z(sum.z() - oldSample.z() + newSample.z());
        sum.t(newSample.t());
    }
}
