package io.github.galtetor.npmmobile.ui.audit
