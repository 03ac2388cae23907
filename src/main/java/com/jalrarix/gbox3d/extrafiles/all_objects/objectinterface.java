package com.jalrarix.gbox3d.extrafiles.all_objects;

/**
 * objectinterface is the type of the object an adapter can hand its items to.
 */
public interface objectinterface
{
}
