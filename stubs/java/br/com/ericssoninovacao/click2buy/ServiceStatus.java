// Stand-in for the Ericsson click2buy SDK's ServiceStatus (proprietary, not served).
package br.com.ericssoninovacao.click2buy;

public enum ServiceStatus {
    STARTED,
    STOPPED
}
