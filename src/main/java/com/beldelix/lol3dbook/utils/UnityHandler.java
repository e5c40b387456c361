/*
 * Wraps a UnityPlayer. It turns app actions into named messages for the Unity object
 * "_NativeListener" and forwards lifecycle calls, input events and configuration changes to the
 * player. It tracks the loaded scene name and whether the animation is playing. Messages sent
 * before setEngineReady are not dropped; they are re-posted every 100 ms until the flag is set, so
 * callers may send at any time.
 */
package com.beldelix.lol3dbook.utils;

import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayer;

public class UnityHandler {
    private UnityPlayer unityPlayer = null;
    private String currentSceneName = "";
    /**
     * Starts as playing, is flipped by animationClicked and is set back to true whenever a
     * different scene loads.
     */
    public boolean animationPlaying = true;
    private boolean engineIsReady = false;

    public UnityHandler(UnityPlayer unityPlayer) {
        this.unityPlayer = unityPlayer;
    }

    public void changeSkin() {
        sendUnityMessage("ChangeSkin", "");
    }

    public boolean stopAnimation() {
        sendUnityMessage("StopAnimation", "");
        animationPlaying = false;
        return false;
    }

    public boolean startAnimation() {
        sendUnityMessage("PlayAnimation", "");
        animationPlaying = true;
        return true;
    }

    public boolean animationClicked() {
        // Returns the new playing state: true after starting and false after stopping.
        return animationPlaying ? stopAnimation() : startAnimation();
    }

    public void setScene(String nameOfScene) {
        this.currentSceneName = nameOfScene;
        sendUnityMessage("SetMute", "false");
        sendUnityMessage("LoadSceneAsync", nameOfScene);
    }

    public void changeSceneIfNotNew(String sceneName) {
        // For the same scene name, only the mask is hidden and the scene and animation state are
        // kept. A new name first clears the old scene.
        if (!currentSceneName.equals(sceneName)) {
            cleanScene();
            setScene(sceneName);
            animationPlaying = true;
        } else {
            hideMask();
        }
    }

    public void hideMask() {
        sendUnityMessage("HideMask", "");
    }

    public void cleanScene() {
        sendUnityMessage("CleanUp", "");
    }

    public void pause() {
        Log.d("WTF", "UnityHandler pause");
        // Exceptions thrown by the player on pause, quit or resume are caught and ignored.
        try {
            unityPlayer.pause();
        } catch (Exception e) {
        }
    }

    public void quit() {
        try {
            unityPlayer.quit();
        } catch (Exception e) {
        }
    }

    public void resume() {
        try {
            unityPlayer.resume();
        } catch (Exception e) {
        }
    }

    public void configurationChanged(Configuration newConfig) {
        unityPlayer.configurationChanged(newConfig);
    }

    public void windowFocusChanged(boolean hasFocus) {
        unityPlayer.windowFocusChanged(hasFocus);
    }

    public boolean injectEvent(KeyEvent event) {
        return unityPlayer.injectEvent(event);
    }

    public boolean injectEvent(MotionEvent event) {
        return unityPlayer.injectEvent(event);
    }

    public void setEngineReady() {
        engineIsReady = true;
    }

    // Until the engine is ready, the message is retried every 100 ms
    private void sendUnityMessage(final String methodName, final String parameter) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage("_NativeListener", methodName, parameter);
            }
        };
        // Once the engine is ready, the message is queued on the player's view instead of being
        // sent on the caller's thread. Each retry checks this flag again.
        if (engineIsReady) {
            unityPlayer.post(runnable);
        } else {
            unityPlayer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendUnityMessage(methodName, parameter);
                }
            }, 100);
        }
    }
}
