/*
 * A TextureView that keeps its first SurfaceTexture, and the Surface built on it, after the system
 * reports the texture destroyed, then puts that texture back when the view returns. It installs
 * its own listener on the parent class, while setSurfaceTextureListener only stores the caller's
 * listener, to which the internal one forwards. A later availability callback, or the window
 * becoming visible, swaps the kept texture back in when the view holds a different one. The kept
 * objects are released only through releaseSurface, either called directly or because the caller's
 * listener returned true on destroy.
 */
package com.peltelor.live2dlite.avatar.hulua;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.mivino.hulua.Surface.HuluaTextureView;

public class Live2dTextureView extends HuluaTextureView {

    public Live2dTextureView(Context context) {
        this(context, null);
    }

    public Live2dTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Live2dTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The caller's listener; may be null, in which case the callbacks are handled here alone.
     */
    private TextureView.SurfaceTextureListener mSurfaceTextureListener;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    /**
     * True between an availability callback and a destroy callback or release.
     */
    private boolean mTextureAvailable;

    private void init() {
        // Goes through super because this class overrides setSurfaceTextureListener to store the
        // caller's listener instead of installing it.
        super.setSurfaceTextureListener(listener);
    }

    private TextureView.SurfaceTextureListener listener = new SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Only the first texture is kept and wrapped in a Surface, and the caller hears
            // onSurfaceTextureAvailable only then, so a reattach is not reported as a new texture.
            if (mSurfaceTexture == null) {
                mSurfaceTexture = surface;
                mSurface = new Surface(mSurfaceTexture);
                if (mSurfaceTextureListener != null) {
                    mSurfaceTextureListener.onSurfaceTextureAvailable(mSurfaceTexture, width, height);
                }
            } else {
                // On a later availability, the view's current texture is swapped back to the kept
                // one so drawing continues on the same Surface.
                if (getSurfaceTexture() != mSurfaceTexture) {
                    setSurfaceTexture(mSurfaceTexture);
                }
            }
            mTextureAvailable = true;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            if (mSurfaceTextureListener != null) {
                mSurfaceTextureListener.onSurfaceTextureSizeChanged(surface, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            mTextureAvailable = false;
            // Stays false without a caller listener, so the kept texture and Surface survive, and
            // returning false tells TextureView not to release the texture itself.
            boolean requestRelease = false;

            if (mSurfaceTextureListener != null) {
                requestRelease = mSurfaceTextureListener.onSurfaceTextureDestroyed(surface);
            }

            if (requestRelease) {
                releaseSurface();
            }

            return requestRelease;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            if (mSurfaceTextureListener != null) {
                mSurfaceTextureListener.onSurfaceTextureUpdated(surface);
            }
        }
    };

    private void setListener() {
        if (super.getSurfaceTextureListener() == null) {
            super.setSurfaceTextureListener(listener);
        }
    }

    /**
     * Acts only while both kept objects exist and the Surface is still valid; after releaseSurface
     * both are null and this does nothing.
     */
    public void resume() {
        if (mSurfaceTexture != null && mSurface != null && mSurface.isValid()) {
            if (mSurfaceTexture != getSurfaceTexture()) {
                setSurfaceTexture(mSurfaceTexture);
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        if (visibility == VISIBLE) {
            resume();
        }
    }

    @Override
    public void setSurfaceTextureListener(TextureView.SurfaceTextureListener surfaceTextureListener) {
        mSurfaceTextureListener = surfaceTextureListener;
    }

    /**
     * Null before the first texture arrives and after release.
     */
    public Surface getSurface() {
        return mSurface;
    }

    /**
     * Releases the texture before the Surface built on it and nulls both, so the next availability
     * callback stores and reports a new texture.
     */
    public void releaseSurface() {
        mTextureAvailable = false;

        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }

        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    public boolean isTextureAvailable() {
        return mTextureAvailable;
    }
}
