// Stand-in for Epic Fight's Mesh: names the vertex format a mesh is drawn in.
package yesman.epicfight.api.client.model;

public interface Mesh {

    enum DrawingFunction { NEW_ENTITY }
}
