// Stand-in for Epic Fight's Joint: its index into the armature's poses.
package yesman.epicfight.api.animation;

public class Joint {

    private final int id;

    public Joint(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
