package com.mirivo.rfid;

import java.io.IOException;

/**
 * A card in the field of the RC663 reader. Subclasses send their commands through mModule on
 * channel and set the block layout in initialize().
 */
public abstract class ContactlessCard {

    protected RC663 mModule;
    protected int channel;
    protected int blockSize;
    protected int maxBlocks;

    public ContactlessCard(RC663 module) {
        mModule = module;
    }

    public abstract boolean initialize() throws IOException;

    protected abstract boolean deinitialise() throws IOException;
}
