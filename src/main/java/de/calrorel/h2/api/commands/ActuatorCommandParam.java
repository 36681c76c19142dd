package de.calrorel.h2.api.commands;

/**
 * One parameter of an ActuatorCommand.
 */
public class ActuatorCommandParam {

}
