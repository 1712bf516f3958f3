// Stand-in for the game's EntityHitResult (class_3966), handed to attack callbacks.
package net.minecraft;

public class class_3966 {
}
