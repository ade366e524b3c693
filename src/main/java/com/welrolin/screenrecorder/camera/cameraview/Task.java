/*
 * Declares one package-private run() step for subclasses to implement.
 */
package com.welrolin.screenrecorder.camera.cameraview;

/**
 * A unit of work that a caller runs by calling run().
 */
abstract class Task {
    abstract void run();
}
