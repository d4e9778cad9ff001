package com.pritario.common.PritarioAgent;

/**
 * The screen the agent is attached to (AgentConfig.attach); its sessions are recorded under the
 * screen's class name.
 */
public interface AgentListener {
}
