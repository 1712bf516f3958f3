// Stand-in for the game's Hand (class_1268), handed to attack callbacks.
package net.minecraft;

public enum class_1268 {
    field_5808
}
