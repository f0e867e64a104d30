/*
 * A TextureView that keeps its first SurfaceTexture, and a Surface built on it, alive across the
 * view being hidden or reattached. An internal listener, registered once through super, records
 * that texture and forwards callbacks to the listener set by callers. When the view later reports
 * a new texture, the listener puts the saved one back. The texture is released only when the
 * caller's listener agrees on destruction or releaseSurface is called, and the destroy listener
 * hears about it just before.
 */
package com.peltelor.presentation.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

public class LTextureSavedView extends TextureView {

    /**
     * Caller's listener; setSurfaceTextureListener stores it here rather than replacing the
     * internal one.
     */
    private TextureView.SurfaceTextureListener surfaceListener;
    private Surface surface;
    private boolean surfaceAvailable;
    private SurfaceTexture surfaceTexture;
    private OnRealDestoryListener destroyListener;

    public LTextureSavedView(Context context) {
        this(context, null);
    }

    public LTextureSavedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LTextureSavedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupSurfaceListener();
    }

    public void setOnDestroyListener(OnRealDestoryListener destroyListener) {
        this.destroyListener = destroyListener;
    }

    // 🔒 封装内部 SurfaceTextureListener 实现
    private void setupSurfaceListener() {
        super.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surfaceAvailable = true;
                // First texture: keep it and build the Surface that getSurface returns; later
                // arrivals take the else branch and are not reported to the caller's listener.
                if (surfaceTexture == null) {
                    surfaceTexture = texture;
                    surface = new Surface(surfaceTexture);
                    if (surfaceListener != null) {
                        surfaceListener.onSurfaceTextureAvailable(surfaceTexture, width, height);
                    }
                } else {
                    // The view was handed a fresh texture, for example after reattaching to a
                    // window; swapping the saved one back keeps the existing Surface valid for
                    // whatever renders into it.
                    if (getSurfaceTexture() != surfaceTexture) {
                        setSurfaceTexture(surfaceTexture);
                    }
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                if (surfaceListener != null) {
                    surfaceListener.onSurfaceTextureSizeChanged(texture, width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                surfaceAvailable = false;
                // With no caller listener, or when it returns false, false goes back to
                // TextureView so it leaves the texture unreleased and the saved one can be reused.
                boolean releaseAllowed = (surfaceListener != null) && surfaceListener.onSurfaceTextureDestroyed(texture);
                if (releaseAllowed) {
                    releaseSurface();
                }
                return releaseAllowed;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                if (surfaceListener != null) {
                    surfaceListener.onSurfaceTextureUpdated(texture);
                }
            }
        });
    }

    /**
     * Reattaches only while the saved Surface is still valid and the view shows a different
     * texture, so repeated calls do nothing.
     */
    public void restoreSurfaceTexture() {
        if (surfaceTexture != null && surface != null && surface.isValid()
                && surfaceTexture != getSurfaceTexture()) {
            setSurfaceTexture(surfaceTexture);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            restoreSurfaceTexture();
        }
    }


    @Override
    public void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        surfaceListener = listener;
    }

    // 获取内部 Surface
    public Surface getSurface() {
        return surface;
    }

    // 主动释放 Surface
    public void releaseSurface() {
        surfaceAvailable = false;
        // The destroy listener runs before release so it can still use the texture; afterwards
        // both fields are null and the next available callback is treated as a first texture.
        if (surfaceTexture != null) {
            if (destroyListener != null) {
                destroyListener.onRealDestroy(surfaceTexture);
            }
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    public boolean isSurfaceAvailable(){
        return surfaceAvailable;
    }

    public interface OnRealDestoryListener {
        void onRealDestroy(SurfaceTexture surfaceTexture);
    }
}
