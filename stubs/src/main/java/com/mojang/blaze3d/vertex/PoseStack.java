// Stand-in for Minecraft's PoseStack: a stack of transformation matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    /**
     * Holds pose matrices only, whereas each entry of Minecraft's stack also carries a normal
     * matrix.
     */
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Matrix4f());
    }

    public void m_85836_() {
        stack.push(new Matrix4f(stack.peek()));
    }

    public void m_85849_() {
        if (stack.size() <= 1) {
            throw new IllegalStateException("Pose stack underflow");
        }
        stack.pop();
    }

    public void m_85837_(double x, double y, double z) {
        stack.peek().translate((float) x, (float) y, (float) z);
    }

    public void m_252781_(Quaternionf rotation) {
        stack.peek().rotate(rotation);
    }

    public void m_166856_() {
        stack.peek().identity();
    }

    public int depth() {
        return stack.size();
    }

    public boolean isIdentity() {
        return (stack.peek().properties() & Matrix4f.PROPERTY_IDENTITY) != 0 || stack.peek().equals(new Matrix4f());
    }

    public Matrix4f pose() {
        return stack.peek();
    }
}
