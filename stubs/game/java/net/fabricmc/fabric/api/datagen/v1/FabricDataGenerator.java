// Stand-in for Fabric API's FabricDataGenerator: no providers can be added, so nothing is generated.
package net.fabricmc.fabric.api.datagen.v1;

public class FabricDataGenerator {
}
