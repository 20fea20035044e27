// Stand-in for Epic Fight's Armature: joints by name, numbered in the order given.
package yesman.epicfight.api.model;

import java.util.HashMap;
import java.util.Map;

import yesman.epicfight.api.animation.Joint;

public class Armature {

    private final Map<String, Joint> joints = new HashMap<>();

    public Armature(String... jointNames) {
        for (int i = 0; i < jointNames.length; i++) joints.put(jointNames[i], new Joint(i));
    }

    /** The named joint, or null. */
    public Joint searchJointByName(String name) {
        return joints.get(name);
    }
}
