// Stand-in for FML: not the game.
package cpw.mods.fml.common.event;

public class FMLInitializationEvent {
}
