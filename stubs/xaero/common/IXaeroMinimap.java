// Stand-in for Xaero's Minimap's IXaeroMinimap.
package xaero.common;

public interface IXaeroMinimap {
}
