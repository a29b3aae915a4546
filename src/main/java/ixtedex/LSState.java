/*
 * Four solver states; declaration order fixes each ordinal, 0 through 3.
 */
package ixtedex;

public enum LSState
{
    Modeling,
    Running,
    Paused,
    Stopped
}
