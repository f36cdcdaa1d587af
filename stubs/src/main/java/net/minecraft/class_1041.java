// Stand-in for the game's window (Window, intermediary class_1041): a real GLFW window when a display
// is there, none otherwise.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_1041 {

    private long handle;
    private String title = "";
    private int refreshRate = 60;

    /** Opens the window, or none without a display. */
    public void open(String title) {
        this.title = title;
        if (System.getenv("DISPLAY") == null) {
            System.out.println("window: no display, running without a window");
            return;
        }
        try {
            if (!GLFW.glfwInit()) {
                System.out.println("window: GLFW could not start, running without a window");
                return;
            }
            // No graphics context is made, whereas the game's window carries an OpenGL context.
            GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
            handle = GLFW.glfwCreateWindow(854, 480, title, 0, 0);
            GLFW.glfwPollEvents();
            System.out.println("window: opened");
        } catch (Throwable t) {
            System.out.println("window: none (" + t + ")");
        }
    }

    public int method_22092() {
        return refreshRate;
    }

    public void setRefreshRate(int hz) {
        refreshRate = hz;
    }

    public void method_24286(String title) {
        this.title = title;
        if (handle != 0) GLFW.glfwSetWindowTitle(handle, title);
    }

    public String title() {
        return title;
    }

    public long method_4490() {
        return handle;
    }

    public void pollEvents() {
        if (handle != 0) GLFW.glfwPollEvents();
    }
}
