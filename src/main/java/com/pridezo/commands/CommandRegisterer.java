/*
 * Creates the updater, pair and relog command objects, in that order, when constructed; the
 * instances themselves are not kept.
 */
package com.pridezo.commands;

import com.pridezo.commands.pair.PairCmd;
import com.pridezo.commands.relog.RelogCmd;
import com.pridezo.commands.updater.UpdaterCmd;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class CommandRegisterer {

    public CommandRegisterer() {
        new UpdaterCmd();
        new PairCmd();
        new RelogCmd();
    }
}
