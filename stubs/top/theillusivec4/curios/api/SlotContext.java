// Stand-in for Curios' SlotContext: the index of the slot within its slot type.
package top.theillusivec4.curios.api;

public record SlotContext(int index) {
}
