// Stand-in for EMI's EmiPlugin: the "emi" entrypoint.
package dev.emi.emi.api;

public interface EmiPlugin {
    void register(EmiRegistry registry);
}
