/*
 * Rotates a view about the Y axis through a pivot point while moving it along the camera's Z axis,
 * one frame at a time. The Camera is created in initialize, so applyTransformation must not run
 * before the framework has initialized the animation. Each frame takes the angle and depth from
 * the constructor's values and the interpolated time, and writes the result into the
 * transformation's matrix.
 */
package com.renbenex.net_bus.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕Y轴的3D翻转, 列表和地图两面之间切换用
 */
public class Rotate3dAnimation extends Animation {
	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;
	private final float mDepthZ;
	private final boolean mReverse;
	/**
	 * Created in initialize rather than in the constructor, so it is null until the animation is
	 * initialized.
	 */
	private Camera mCamera;

	/**
	 * @param depthZ  Z轴上的最大平移
	 * @param reverse true: 平移由depthZ减到0; false: 由0增到depthZ
	 */
	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX,
			float centerY, float depthZ, boolean reverse) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mDepthZ = depthZ;
		mReverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear between the two angles: from 0 to 90 at interpolatedTime 0.5 gives 45.
		float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
		Matrix matrix = t.getMatrix();
		// save and restore keep one frame's translate and rotate from adding onto the next
		// frame's.
		mCamera.save();
		// With depthZ 300 and time 0.25, reverse false pushes the view back by 75 and reverse true
		// by 225.
		mCamera.translate(0.0f, 0.0f, mDepthZ * (mReverse ? 1.0f - interpolatedTime : interpolatedTime));
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// Moves the pivot to the origin before the camera matrix and back after it, so the
		// rotation turns about (centerX, centerY) and not about the view's top-left corner.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
