package se.mirilia.bokio.client.impl
