package app.event
